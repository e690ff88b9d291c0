// Stand-in for the Cocos2d-x engine's activity: it remembers itself for getContext() and shows a
// plain view where the engine would render the game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // An empty FrameLayout is shown here, where the Cocos2d-x activity sets up its GL surface
        // view.
        setContentView(new FrameLayout(this));
    }
}
