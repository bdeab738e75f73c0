package dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Common parent of the app's edit dialogs (event and scoreboard editing).
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
