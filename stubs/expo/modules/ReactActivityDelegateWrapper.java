// Stand-in for Expo's ReactActivityDelegateWrapper: hands each call on to the delegate it wraps.
package expo.modules;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactHost;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, null);
    this.delegate = delegate;
  }

  @Override
  public ReactHost getReactHost() {
    return delegate.getReactHost();
  }

  @Override
  public void loadApp() {
    delegate.loadApp();
  }
}
