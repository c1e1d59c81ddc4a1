/*
 * Two formatters use the week-based year YYYY; the third uses the calendar year yyyy.
 */
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter

val weekYear = SimpleDateFormat("YYYY-MM-dd")
val weekYearFormatter = DateTimeFormatter.ofPattern("dd/MM/YYYY")
val calendarYear = SimpleDateFormat("yyyy-MM-dd")
