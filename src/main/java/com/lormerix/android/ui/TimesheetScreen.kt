/*
 * Renders a weekly timesheet for one week kept in local state, which starts from a fixture Monday
 * and moves by seven days with the Previous and Next buttons. On each recomposition it asks
 * AppState for that week's day groups and submission status, then derives total, billable and
 * non-billable minutes from those groups. The list shows a header card, three metric cards, one
 * card per day with its entries, and a submission card whose button runs submitTimesheet on a
 * coroutine tied to this composition. All minute values become hour strings through the
 * Int.hoursString extension at the end.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.MetricCard
import com.lormerix.android.data.AppState
import com.lormerix.android.model.PreviewFixtures
import com.lormerix.android.ui.theme.FluxSuccess
import com.lormerix.android.ui.theme.FluxWarm
import kotlinx.coroutines.launch

@Composable
fun TimesheetScreen(appState: AppState) {
    // remember keeps the selected week across recompositions, but it is not saved across
    // configuration changes, so a rotation or recreation goes back to the fixture Monday.
    var weekStart by remember { mutableStateOf(PreviewFixtures.mondayThisWeek) }
    val groupedDays = appState.groupedWeekEntries(weekStart)
    // The total adds each group's own totalMinutes, while the billable figure below adds the entry
    // durations directly.
    val totalMinutes = groupedDays.sumOf { it.totalMinutes }
    // For example, a day with a 90-minute billable entry and a 30-minute non-billable entry adds
    // 90 here.
    val billableMinutes = groupedDays.sumOf { group -> group.entries.filter { it.billable }.sumOf { it.durationMinutes } }
    val weekSubmitted = appState.isWeekSubmitted(weekStart)
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // submission still running at that point is cancelled with it.
    val scope = rememberCoroutineScope()

    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text(
                text = "Weekly Timesheet",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item {
            FluxCard {
                Text(
                    appState.formattedWeek(weekStart),
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    if (weekSubmitted) "Already submitted" else "Current review week",
                    color = FluxWarm,
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Shifting by exactly seven days keeps the start on the same weekday. Writing
                    // the state causes a recomposition, which fetches the groups and the submitted
                    // flag for the new week.
                    Button(onClick = { weekStart = weekStart.minusDays(7) }) {
                        Text("Previous")
                    }
                    Button(onClick = { weekStart = weekStart.plusDays(7) }) {
                        Text("Next")
                    }
                }
            }
        }
        item {
            Text(
                text = "Work Hours",
                style = MaterialTheme.typography.labelMedium,
                color = FluxWarm,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                MetricCard("Total", totalMinutes.hoursString(), modifier = Modifier.weight(1f))
                MetricCard("Billable", billableMinutes.hoursString(), modifier = Modifier.weight(1f))
                // The non-billable figure is the difference of the two sums above. For example,
                // 480 total minus 360 billable leaves 120, shown as "2.0 h".
                MetricCard("Non-Bill", (totalMinutes - billableMinutes).hoursString(), modifier = Modifier.weight(1f))
            }
        }
        item {
            Text(
                text = "Entries",
                style = MaterialTheme.typography.labelMedium,
                color = FluxWarm,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Each group id is used as the item key, so ids must be unique within the week, because
        // LazyColumn rejects duplicate keys. The keys keep each item's state tied to its day when
        // the list changes.
        items(groupedDays.size, key = { groupedDays[it].id }) { index ->
            val day = groupedDays[index]
            FluxCard {
                Text("${day.dayLabel} • ${day.dateLabel}", style = MaterialTheme.typography.titleMedium)
                Text(
                    day.totalMinutes.hoursString(),
                    color = FluxWarm,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Entries are composed eagerly inside the day card rather than as lazy items, so
                // every entry of a day is laid out together.
                day.entries.forEach { entry ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(entry.contextLabel, style = MaterialTheme.typography.titleMedium)
                            Text(entry.notes, style = MaterialTheme.typography.bodySmall)
                        }
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(entry.durationMinutes.hoursString(), fontWeight = FontWeight.SemiBold)
                            // The billable flag is shown as a word and a colour: Yes in the
                            // success colour, No in the warm colour.
                            Text(
                                if (entry.billable) "Yes" else "No",
                                color = if (entry.billable) FluxSuccess else FluxWarm,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
        item {
            FluxCard {
                Text("Submission", style = MaterialTheme.typography.titleMedium)
                Text(
                    if (weekSubmitted) {
                        "This week has already been submitted."
                    } else {
                        "Confirm this week is complete, then submit for office review."
                    },
                    color = FluxWarm,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The click launches the suspending submit on the screen scope instead of blocking
                // the UI thread. The button is enabled only for an unsubmitted week that has at
                // least one day group, so an empty week cannot be submitted.
                Button(
                    onClick = { scope.launch { appState.submitTimesheet(weekStart) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !weekSubmitted && groupedDays.isNotEmpty(),
                ) {
                    Text(if (weekSubmitted) "Submitted" else "Submit Weekly Timesheet")
                }
            }
        }
    }
}

/**
 * Converts minutes to hours as a float with one decimal, so 90 gives "1.5 h" and 100 gives "1.7
 * h". String.format uses the default locale, so the decimal separator can be a comma.
 */
internal fun Int.hoursString(): String = String.format("%.1f h", this / 60f)
