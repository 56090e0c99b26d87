/*
 * Shows a PreviewView for the study screen, built from the intent's ActIndex extra (default 0).
 */
package valnorio.myyoga;

import dorrelia.PreviewView;

public class PreviewViewActvity extends StudyActvity {
    
	@Override
	void initDisplayWindows() {
		displayStudyWindows = new PreviewView(this,getIntent().getIntExtra("ActIndex", 0));
	}
	 
}
