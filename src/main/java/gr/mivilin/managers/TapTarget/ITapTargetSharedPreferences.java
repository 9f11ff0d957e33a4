package gr.mivilin.managers.TapTarget;

import androidx.collection.ArrayMap;

/**
 * Keeps which onboarding screens (tap target sequences, by id) have been shown.
 */
public interface ITapTargetSharedPreferences {

	boolean setOnboardingFinishedScreens(int screen, Boolean finished);

	ArrayMap<Integer, Boolean> getOnboardingFinishedScreens();
}
