package loaders;

import androidx.lifecycle.ViewModel;

/** The view model a loader manager keeps its loaders in across configuration changes. */
public final class LoaderViewModel extends ViewModel {
}
