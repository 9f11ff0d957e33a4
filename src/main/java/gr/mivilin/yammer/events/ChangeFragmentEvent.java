/*
 * Carries a fragment to be shown over the event bus, together with a flag telling the receiver
 * whether to drop the back stack; the one-argument constructor sets that flag to false.
 */
package gr.mivilin.yammer.events;

import androidx.fragment.app.Fragment;

public class ChangeFragmentEvent {
	private final Fragment fragment;
	private boolean discardBackStack;
	
	public ChangeFragmentEvent(Fragment f) {
		this(f, false);
	}

	public ChangeFragmentEvent(Fragment f, boolean discardBackStack) {
		this.fragment = f;
		this.discardBackStack = discardBackStack;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public boolean shouldDiscardBackStack() {
		return discardBackStack;
	}
	
	
}
