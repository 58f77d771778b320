/*
 * Plays an intro video and then finishes with a result code that tells the caller how the intro
 * ended. A code is set when playback starts and replaced when the video completes or the user
 * skips it. Because setResult keeps only the last value, the caller sees the final code. Pausing
 * saves the playback position and resuming restores it.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixronia.dmcen.R;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener
{
	
 	 VideoView mVideoView;

 	  int stopPosition;

 	

	Button skipBtn;
	
 
	MediaPlayer.OnCompletionListener onCompleteVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layoutlntrovideo);

		mVideoView = findViewById(R.id.videoView);
		skipBtn =  findViewById(R.id.skipbtn);
		skipBtn.setOnClickListener(this);
		String uriPath="";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the path stays an empty string.
			uriPath = extras.getString("com.ixronia.EXTRA_INTRO_PATH");
		}
		Log.d("OP2_EN","uriPath2="+uriPath);
		mVideoView.setVideoPath(uriPath);
		mVideoView.requestFocus();

		sendToMain(114); // start INTRO
		mVideoView.start();
		
		 onCompleteVideo = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				 
				sendToMain(116);
				IntroActivity.this.finish();
			}
		};

		mVideoView.setOnCompletionListener(onCompleteVideo);

	}

	@Override
	protected void onDestroy()
	{
		mVideoView.stopPlayback();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Stop video when the activity is pause.
		stopPosition = mVideoView.getCurrentPosition(); 		
		mVideoView.pause();

		super.onPause();
	}

	
	@Override
	protected void onResume() 
	{
		// Resume video player
		super.onResume();

		// onResume also runs right after onCreate, when stopPosition is still 0.
		mVideoView.seekTo(stopPosition);
		mVideoView.start();
	}

	
	@Override
	public void onClick(View view) {
		// Compares view identity, so only the skip button reacts.
		if (view == findViewById(R.id.skipbtn)) {
			sendToMain(115); //Skip Btn Click
			this.finish();
			
		} 
		
	}
	public void sendToMain(int resultCode)
	{
		// The launching intent is handed back unchanged as the result data.
		Intent resultIntent = getIntent();
		setResult(resultCode, resultIntent);
	}
}
