/*
 * Gives every activity that extends it New Relic hooks: a Trace slot that is filled through
 * _nr_setTrace, and a report to ApplicationStateMonitor each time the activity starts or stops.
 */
package com.dalratix.docv.capturesdk.feature.base.presentation.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.tracing.Trace;

/**
 * The base activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements TraceFieldInterface {
  public Trace _nr_trace;

  @Override
  public void _nr_setTrace(Trace nr_trace) {
      try {
          this._nr_trace = nr_trace;
      } catch (Exception e) {
      }
  }
    @Override
    protected void onStart() {
        // super.onStart runs before the monitor is told, and onStop mirrors this, so each
        // activityStarted call has a matching activityStopped call.
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
