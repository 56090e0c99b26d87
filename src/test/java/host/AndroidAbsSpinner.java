package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's own AbsSpinner shadow calls the selection listener at once, with no
 * view; on Android a new selection is reported after the next layout, with its view. This shadow
 * keeps Android's own setSelection.
 */
@Implements(AbsSpinner.class)
public class AndroidAbsSpinner extends ShadowAdapterView<android.widget.SpinnerAdapter> {
	@RealObject
	AbsSpinner real;

	@Implementation
	protected void setSelection(int position) {
		reflector(SpinnerReflector.class, real).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
