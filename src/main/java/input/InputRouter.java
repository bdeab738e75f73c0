package input;

/**
 * Named by the player screen (PlayerFragment), which declares it but calls no member of it.
 */
public class InputRouter {
}
