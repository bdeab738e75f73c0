package hints

import conditions.ValueCondition

/**
 * Condition on the current user's role for the event (1 admin, 2 any other user).
 */
class UserRoleCondition(
    value: Int,
    ideal: Int,
) : ValueCondition<Int>("UserRoleCondition", ideal, value)
