package loaders;

import androidx.lifecycle.ViewModel;

/** The view model a fragment manager keeps its retained state in. */
public final class RetainedStateViewModel extends ViewModel {
    /** Whether the state is kept automatically across configuration changes. */
    public final boolean stateAutomaticallyRetained;

    public RetainedStateViewModel(boolean stateAutomaticallyRetained) {
        this.stateAutomaticallyRetained = stateAutomaticallyRetained;
    }
}
