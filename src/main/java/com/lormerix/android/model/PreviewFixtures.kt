/*
 * Builds a fixed, in-memory set of sample field-service data: a signed-in user, vendors, service
 * calls, projects, purchase orders, inbox items, timesheets and job logs. Everything lives in one
 * singleton, and each value is computed once, when the object is first accessed. Times are tied to
 * the clock at that moment: service call slots, photo, refrigerant and expense times all derive
 * from now, and timesheets cover Monday to Friday of the current week. Records point at each other
 * through string ids such as "svc-1", "prj-1" and "phase-2", so renaming an id means updating
 * every record that refers to it.
 */
package com.lormerix.android.model

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.TemporalAdjusters

/**
 * Properties initialize top to bottom on first access, so now and mondayThisWeek must stay above
 * the lists that read them.
 */
object PreviewFixtures {
    /**
     * Seconds and nanos are zeroed so that every derived time falls on a whole minute. The date is
     * fixed at first access and does not roll over if the app stays open past midnight.
     */
    private val now = LocalDateTime.now().withSecond(0).withNano(0)
    /**
     * previousOrSame returns today on a Monday. Otherwise it steps back to the latest Monday: a
     * Wednesday goes back 2 days, and a Sunday goes back 6 days.
     */
    val mondayThisWeek: LocalDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /**
     * Single user record standing in as the current technician.
     */
    val currentUser = FieldUser(
        id = "preview-tech",
        name = "Casey Holt",
        email = "casey.holt@fieldcrew.example",
        role = "Service Technician",
        crewLabel = "Service Crew A"
    )

    /**
     * Purchase orders below repeat these vendor names as plain strings rather than referring to
     * vendor ids.
     */
    val vendors = listOf(
        Vendor("vendor-1", "Johnstone Supply"),
        Vendor("vendor-2", "Grainger"),
        Vendor("vendor-3", "Carrier Enterprise")
    )

    /**
     * All three calls fall on today's date, because each one only replaces the hour and minute of
     * now: 8:00 to 10:00, 11:30 to 13:00 and 15:00 to 17:00. Each call uses a different type,
     * priority and status, and equipment ids eq-1 to eq-4 are unique across calls.
     */
    val serviceCalls = listOf(
        ServiceCall(
            id = "svc-1",
            customerName = "Crescent Medical Plaza",
            locationName = "Roof RTU Bank",
            address = "1450 W Monroe St, Chicago, IL",
            scheduledStart = now.withHour(8).withMinute(0),
            scheduledEnd = now.withHour(10).withMinute(0),
            type = ServiceCallType.Reactive,
            priority = Priority.High,
            status = ServiceCallStatus.Scheduled,
            scopeSummary = "Investigate intermittent cooling loss on RTU-4 and verify condensate safety circuit.",
            dispatchNote = "Customer reports the east wing loses cooling every afternoon. Call onsite contact before roof access.",
            lastUpdatedLabel = "Updated 12 minutes ago by dispatch",
            equipment = listOf(
                Equipment("eq-1", "RTU-4", "Carrier 10T gas/electric • Filter rack retrofit"),
                Equipment("eq-2", "Condensate Assembly", "Safety float and drain pan protection")
            )
        ),
        ServiceCall(
            id = "svc-2",
            customerName = "South Loop Retail Center",
            locationName = "Suite 204",
            address = "901 S State St, Chicago, IL",
            scheduledStart = now.withHour(11).withMinute(30),
            scheduledEnd = now.withHour(13).withMinute(0),
            type = ServiceCallType.PM,
            priority = Priority.Medium,
            status = ServiceCallStatus.EnRoute,
            scopeSummary = "Quarterly PM with economizer inspection and belt condition check.",
            dispatchNote = "Tenant requests photo confirmation of completed filter swap.",
            lastUpdatedLabel = "Updated 4 minutes ago by office",
            equipment = listOf(
                Equipment("eq-3", "AHU-2", "Trane split system • Economizer kit")
            )
        ),
        ServiceCall(
            id = "svc-3",
            customerName = "Westgate Condos",
            locationName = "Boiler Room",
            address = "2330 N Ashland Ave, Chicago, IL",
            scheduledStart = now.withHour(15).withMinute(0),
            scheduledEnd = now.withHour(17).withMinute(0),
            type = ServiceCallType.Callback,
            priority = Priority.Emergency,
            status = ServiceCallStatus.InProgress,
            scopeSummary = "Return visit for boiler lockout, confirm combustion readings and verify safeties.",
            dispatchNote = "Bring replacement ignition module from truck stock if readings stay unstable.",
            lastUpdatedLabel = "Marked in progress 9 minutes ago",
            equipment = listOf(
                Equipment("eq-4", "Boiler B-1", "Lochinvar • ignition module suspect")
            )
        )
    )

    /**
     * openPunchItems is a stored count (6 and 3) and is not derived from punchItems, which holds
     * only one item per project. Phase ids phase-1 to phase-3 are unique across projects, and
     * phase-2 is referenced by purchase order po-3.
     */
    val projects = listOf(
        ProjectRecord(
            id = "prj-1",
            name = "Lakeshore Tower Renovation",
            customerName = "Harrison Builders",
            status = ProjectStatus.Active,
            contractValue = 482000.0,
            siteAddress = "600 N Lake Shore Dr, Chicago, IL",
            dailyLogSummary = "Rough-in continuing on floors 14-16. Waiting on final hanger stock for east riser.",
            openPunchItems = 6,
            phases = listOf(
                ProjectPhase("phase-1", "Riser Rough-In", "T. Brandt", 72, "2330-01"),
                ProjectPhase("phase-2", "Mechanical Room Tie-In", "T. Brandt", 38, "2330-07")
            )
        ),
        ProjectRecord(
            id = "prj-2",
            name = "North Market TI",
            customerName = "Brightline Development",
            status = ProjectStatus.PunchList,
            contractValue = 126500.0,
            siteAddress = "1122 W Chicago Ave, Chicago, IL",
            dailyLogSummary = "Final diffusers set. Punch remains on storefront condensate drains and panel labeling.",
            openPunchItems = 3,
            phases = listOf(
                ProjectPhase("phase-3", "Final Trim", "L. Ferris", 92, "2350-03")
            )
        )
    )

    /**
     * Each order links either to a service call or to a project. po-3 names both prj-1 and
     * phase-2, and that phase belongs to prj-1's own phase list.
     */
    val purchaseOrders = listOf(
        PurchaseOrderRecord(
            id = "po-1",
            poNumber = "PO-2048",
            vendorName = "Johnstone Supply",
            status = PurchaseOrderStatus.Issued,
            total = 684.22,
            contextLabel = "Supply house pickup and truck restock",
            serviceCallId = "svc-1"
        ),
        PurchaseOrderRecord(
            id = "po-2",
            poNumber = "PO-2054",
            vendorName = "Grainger",
            status = PurchaseOrderStatus.PendingApproval,
            total = 218.75,
            contextLabel = "RTU condensate safety switches",
            serviceCallId = "svc-3"
        ),
        PurchaseOrderRecord(
            id = "po-3",
            poNumber = "PO-2059",
            vendorName = "Carrier Enterprise",
            status = PurchaseOrderStatus.Approved,
            total = 1448.00,
            contextLabel = "Boiler ignition module and controls",
            projectId = "prj-1",
            phaseId = "phase-2"
        )
    )

    /**
     * The last argument is a ready-made relative time label, not a computed timestamp.
     */
    val inboxItems = listOf(
        InboxItem("inbox-1", "Dispatch updated", "South Loop Retail Center moved up 30 minutes.", "Now"),
        InboxItem("inbox-2", "PO approved", "PO-2059 is approved and ready to issue.", "17 min ago"),
        InboxItem("inbox-3", "Timesheet reminder", "Submit this week before Friday 5 PM.", "1 hr ago")
    )

    /**
     * Produces 10 entries, two for each weekday. Even offsets (Monday, Wednesday, Friday) attach
     * to service calls and leave projectId null. Odd offsets (Tuesday, Thursday) attach to
     * projects and leave serviceCallId null. That way every entry carries exactly one of the two
     * ids.
     */
    val timesheetEntries = buildList {
        // Offsets 0 to 4 map Monday through Friday. plusDays needs a Long, hence the toLong.
        repeat(5) { offset ->
            val date = mondayThisWeek.plusDays(offset.toLong())
            // Morning block from 7:00 to 11:30, 4.5 hours, billable every day.
            add(
                TimesheetEntry(
                    id = "time-$offset-a",
                    serviceCallId = if (offset % 2 == 0) "svc-1" else null,
                    projectId = if (offset % 2 == 0) null else "prj-1",
                    startTime = LocalDateTime.of(date, LocalTime.of(7, 0)),
                    endTime = LocalDateTime.of(date, LocalTime.of(11, 30)),
                    billable = true,
                    contextLabel = if (offset % 2 == 0) "Crescent Medical Plaza" else "Lakeshore Tower Renovation",
                    notes = "Primary field work block with travel rolled into first entry."
                )
            )
            // Afternoon block from 12:15 to 16:00, 3.75 hours. It is billable except at offset 4
            // (Friday), which also gets the restock note. Over the week that comes to 41.25 hours,
            // of which 37.5 are billable.
            add(
                TimesheetEntry(
                    id = "time-$offset-b",
                    serviceCallId = if (offset % 2 == 0) "svc-2" else null,
                    projectId = if (offset % 2 == 0) null else "prj-2",
                    startTime = LocalDateTime.of(date, LocalTime.of(12, 15)),
                    endTime = LocalDateTime.of(date, LocalTime.of(16, 0)),
                    billable = offset != 4,
                    contextLabel = if (offset % 2 == 0) "South Loop Retail Center" else "North Market TI",
                    notes = if (offset == 4) "Truck restock and weekly cleanup." else "Service completion, photos, and closeout."
                )
            )
        }
    }

    /**
     * Arguments are positional in constructor order. mat-1 links only to svc-1 and mat-2 only to
     * prj-1, so each record uses one of the two optional ids.
     */
    val materialUsages = listOf(
        MaterialUsageRecord("mat-1", "svc-1", null, "Condensate safety switch", 2.0, "ea", "Crescent Medical Plaza", "Replaced both float switches after confirming intermittent failure."),
        MaterialUsageRecord("mat-2", null, "prj-1", "3/8 in threaded rod", 36.0, "lf", "Lakeshore Tower Renovation", "Used for east riser hanger rough-in on floors 15 and 16.")
    )

    /**
     * Named arguments set only one link id per photo and leave the other at its default. Capture
     * times are 2 and 6 hours before now.
     */
    val fieldPhotos = listOf(
        FieldPhotoRecord(
            id = "photo-1",
            serviceCallId = "svc-2",
            title = "Filter swap complete",
            category = PhotoCategory.BeforeAfter,
            capturedAt = now.minusHours(2),
            notes = "Final PM photo for tenant confirmation."
        ),
        FieldPhotoRecord(
            id = "photo-2",
            projectId = "prj-1",
            title = "East riser progress",
            category = PhotoCategory.Progress,
            capturedAt = now.minusHours(6),
            notes = "Supports the daily log progress update."
        )
    )

    /**
     * Single entry on svc-3, stamped 35 minutes before now.
     */
    val refrigerantLogs = listOf(
        RefrigerantLogRecord("ref-1", "svc-3", RefrigerantAction.Added, "R-410A", 1.5, now.minusMinutes(35), "Added after confirming repaired Schrader core leak.")
    )

    /**
     * Positional arguments. The second and third slots carry the service call id or the project
     * id, with null in the other. Dates are one and two days before now, and the final argument
     * repeats the matching call or project name.
     */
    val expenses = listOf(
        ExpenseRecord("exp-1", "svc-1", null, "Home Depot", 42.18, "Job Supplies", "PVC fittings and primer for condensate rework.", now.minusDays(1), ExpenseStatus.PendingApproval, "Crescent Medical Plaza"),
        ExpenseRecord("exp-2", null, "prj-1", "Fastenal", 186.40, "Field Purchase", "Threaded rod, washers, and supports for riser rough-in.", now.minusDays(2), ExpenseStatus.Approved, "Lakeshore Tower Renovation")
    )

    /**
     * Dates come from a fresh LocalDate.now() rather than from now: yesterday for prj-1 and two
     * days ago for prj-2.
     */
    val dailyLogs = listOf(
        DailyLogRecord("log-1", "prj-1", LocalDate.now().minusDays(1), 6, "Completed east riser hangers on floors 15 and 16 and prepped tie-in layout in the mech room.", "Windy, 48 F", "Waiting on final hanger stock for floor 14.", "Reviewed roof access and material handling at the morning huddle."),
        DailyLogRecord("log-2", "prj-2", LocalDate.now().minusDays(2), 3, "Set remaining diffusers and completed punch walkthrough with GC superintendent.", "Clear, 55 F", "Storefront condensate drain correction still pending.", "No incidents.")
    )

    /**
     * One item per project, created one and two days before now, with owners that match the phase
     * owners of the same project.
     */
    val punchItems = listOf(
        PunchItemRecord("punch-1", "prj-1", "Tag east riser fire damper access panels before inspection.", "T. Brandt", PunchItemStatus.InProgress, now.minusDays(1)),
        PunchItemRecord("punch-2", "prj-2", "Re-pitch storefront condensate drain at west corner.", "L. Ferris", PunchItemStatus.Open, now.minusDays(2))
    )
}
