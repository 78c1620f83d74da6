package lotus.studio.minimoviemaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import lotus.studio.adapter.VideoAdapter;
import lotus.studio.util.ImageUtils;

/**
 * Lists saved videos from ImageUtils.getVideoPaths in a grid, with a back button.
 */
public class MyWorkActivity extends Activity implements View.OnClickListener {
	GridView videoGrid;
	
	VideoAdapter videoAdapter;
	TextView emptyView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mywork_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work);
		videoGrid = (GridView) findViewById(R.id.list_all_videos);
		emptyView = (TextView)findViewById(R.id.txt_no_video); 
		findViewById(R.id.btn_mywork_back).setOnClickListener(this);
		List<String> videos = ImageUtils.getVideoPaths(this);
		// With no videos, the empty message shows and the grid gets no adapter.
		if(videos.size() ==0){
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			videoAdapter = new VideoAdapter(this, this, videos);
			videoGrid.setAdapter(videoAdapter);
		}
	}
}
