/*
 * Stand-in of the game's main activity, the host that loads this code; the game itself is not
 * rebuilt. It does the game's part for this code and no more: its content view holds the game's
 * input field, and onCreate runs the patch, then the client's setup.
 */
package com.mojang.minecraftpe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.valnero.mcpepatch.Patches;

import mc.sparktime.client.SparkBootstrap;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new EditText(this));
        Patches.patch(this);
        SparkBootstrap.apply(this);
    }
}
