/*
 * Base for timeline tags; subclasses pass the time from their data.
 */
package timeline

open class TimelineTag(val time: Int)
