package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.MainScreen;
import standin.StandInServer;
import standin.StandInSite;

/** Starts the app on the stand-in site and shows its main screen (README: "Start the app"); not run by `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInSite.start();
		try {
			SlitteActivity main = MainScreen.launch();
			System.out.println("Title:          " + ((TextView) main.findViewById(R.id.tvToolbarTitle)).getText());
			ListView drawer = main.findViewById(R.id.tabs_listview);
			List<String> items = new ArrayList<>();
			for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
				TextView name = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tvTappName);
				if (name != null) items.add(name.getText().toString());
			}
			System.out.println("Drawer:         " + items);
			BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
			items.clear();
			for (int i = 0; i < bottom.getMenu().size(); i++) items.add(String.valueOf(bottom.getMenu().getItem(i).getTitle()));
			System.out.println("Bottom bar:     " + items);
			System.out.println("Tapp web view:  " + MainScreen.loadedUrl());

			View decor = main.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot:     target/main-screen.png");
		} finally {
			server.stop();
		}
	}
}
