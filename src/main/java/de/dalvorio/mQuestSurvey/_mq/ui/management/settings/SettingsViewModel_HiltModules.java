/*
 * Registers SettingsViewModel with Hilt's view model factory. BindsModule, installed in the
 * ViewModelComponent, puts the injected instance into the HiltViewModelMap under the class's full
 * name. KeyModule, installed in the ActivityRetainedComponent, adds that same name to the key set.
 * The factory uses the key set to decide which view models it creates through Hilt.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {}

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the @StringKey in BindsModule character for character, or the key set and the
      // map no longer line up for this view model.
      return "de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsViewModel";
    }
  }
}
