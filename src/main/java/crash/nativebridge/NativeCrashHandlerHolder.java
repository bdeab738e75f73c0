/*
 * Stands in for a native crash component that may be delivered later through a DeferredComponent.
 * Until delivery, queries fall back to a no-op file provider whose directory getters all return
 * null, and crash checks return false. After delivery, queries forward to the component.
 * openSession is never forwarded at once but is queued with whenAvailable, so sessions opened
 * before delivery still reach the component.
 */
package crash.nativebridge;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import deferred.ComponentProvider;
import deferred.DeferredComponent;
import session.SessionSettings;

public final class NativeCrashHandlerHolder implements CrashNativeComponent {
  /**
   * Set by the availability callback and read by each query. AtomicReference makes the new value
   * visible to threads other than the one that set it.
   */
  private final AtomicReference<CrashNativeComponent> nativeComponentRef = new AtomicReference<>(null);
  private final DeferredComponent<CrashNativeComponent> deferredComponent;

  private static final NativeFileProvider noOpFileProvider = new NoOpFileProvider();

  public NativeCrashHandlerHolder(DeferredComponent<CrashNativeComponent> deferredComponent) {
    this.deferredComponent = deferredComponent;
    // Registered in the constructor so the reference is filled as soon as the component is
    // delivered.
    deferredComponent.whenAvailable(provider -> onNativeComponentAvailable(provider));
  }

  private void onNativeComponentAvailable(ComponentProvider deferredComponent) {
    CrashLogger.getLogger().log("Crashlytics native component now available.");
    nativeComponentRef.set((CrashNativeComponent) deferredComponent.get());
  }

  @Override public NativeFileProvider getFileProvider(String sessionId) {
    CrashNativeComponent component = nativeComponentRef.get();
    // Callers always get a non-null provider. Before delivery, however, every directory it returns
    // is null.
    return component == null ? noOpFileProvider : component.getFileProvider(sessionId);
  }

  @Override public void openSession(final String sessionId, final String appVersion,
      final long startedAtSeconds, final SessionSettings settings) {
    CrashLogger.getLogger().i("Deferring native open session: " + sessionId);
    // The lambda captures the arguments, so the session opens with the values given at call time,
    // however late the component arrives.
    deferredComponent.whenAvailable(
        provider -> openSessionDeferred(sessionId, appVersion, startedAtSeconds, settings, provider));
  }

  private static void openSessionDeferred(String sessionId, String appVersion, long startedAtSeconds,
      SessionSettings settings, ComponentProvider deferredComponent) {
    // Takes the component from the provider argument rather than from nativeComponentRef. It
    // therefore does not depend on whether the availability callback has already run.
    CrashNativeComponent component = (CrashNativeComponent) deferredComponent.get();
    component.openSession(sessionId, appVersion, startedAtSeconds, settings);
  }

  @Override public boolean isNativeCrashAvailable() {
    CrashNativeComponent component = nativeComponentRef.get();
    return component == null ? false : component.isNativeCrashAvailable();
  }

  @Override public boolean hasCrashDataForSession(String sessionId) {
    CrashNativeComponent component = nativeComponentRef.get();
    return component == null ? false : component.hasCrashDataForSession(sessionId);
  }

  private static final class NoOpFileProvider implements NativeFileProvider {
    @Override public File getNativeCrashesDir() {
      return null;
    }

    @Override public File getMetadataDir() {
      return null;
    }

    @Override public File getSessionDataDir() {
      return null;
    }

    @Override public File getAppFilesDir() {
      return null;
    }

    @Override public File getBinaryImagesDir() {
      return null;
    }

    @Override public File getMinidumpDir() {
      return null;
    }
  }
}
