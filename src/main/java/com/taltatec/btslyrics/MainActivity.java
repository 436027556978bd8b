/*
 * Launcher screen with two kinds of button. openScreen resolves the button's tag to a class in the
 * app's package and opens it through Navigator. openMarket285632 and openMarket296846 hand off to
 * those classes' runIntent.
 */
package com.taltatec.btslyrics;

import android.content.Intent;
import android.view.View;

/**
 * The launcher: one button per item of the app.
 */
public class MainActivity extends AndromoActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    /**
     * The button's tag names the screen it opens.
     */
    public void openScreen(View button) throws ClassNotFoundException {
        Navigator.navigate(this, new Intent(this, Class.forName(getPackageName() + "." + button.getTag())));
    }

    public void openMarket285632(View button) {
        new Market285632().runIntent(this);
    }

    public void openMarket296846(View button) {
        new Market296846().runIntent(this);
    }
}
