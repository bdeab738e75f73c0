package annotations.menu

/**
 * Related class contains values for create annotations time duration.
 */
class DurationOptions : CyclicValues<Long>(arrayOf(2_000L, 3_000L, 5_000L))
