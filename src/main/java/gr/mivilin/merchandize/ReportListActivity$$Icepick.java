/*
 * Saves the activity's reports list into a Bundle under the key "reports" and reads it back on
 * restore, chaining to the parent injector in both directions; restore does nothing when the
 * Bundle is null.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportListActivity$$Icepick<T extends ReportListActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("gr.mivilin.merchandize.ReportListActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    // The list is cast without a type check, so whatever was stored under "reports" becomes the
    // field's value.
    target.reports = (ArrayList) H.getSerializable(state, "reports");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "reports", target.reports);
  }
}
