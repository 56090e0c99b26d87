/*
 * Preview form of the study screen: retitled timer, and every Act built with last argument 2
 * instead of the act's running time.
 */
package dorrelia;

import brinetec.Act;

import android.app.Activity;
import android.os.Handler;

import valnorio.myyoga.R;

public class PreviewView extends StudyView
{
	public PreviewView(Activity activity, int actIndex) {
		super(activity, actIndex);
		mTimerView.setText(R.string.prewtitle);
		
	}
	void initActPragram()
	{
		mAct = new Act( mActPragrams.elementAt( mActIndex).mActname, mActivity, mUpdateCanvers, new Handler(), mTimerView, mProgressBar, 2);
	}
}
