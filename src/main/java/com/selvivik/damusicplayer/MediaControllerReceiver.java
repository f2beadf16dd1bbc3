/*
 * Turns media button broadcasts into PlaybackService commands: the key code selects play-pause,
 * previous or next, and that command is sent as the action of a startService intent.
 */
package com.selvivik.damusicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaControllerReceiver extends BroadcastReceiver {
    public MediaControllerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down event is handled, so each press, which also sends a key-up, issues
            // one command; any other key returns without starting the service.
            if (key.getAction() == KeyEvent.ACTION_DOWN) {
                String command;
                switch(key.getKeyCode()){
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        command = PlaybackService.ACTION_COMMAND_PLAY_PAUSE;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        command = PlaybackService.ACTION_COMMAND_PREV;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        command = PlaybackService.ACTION_COMMAND_NEXT;
                        break;
                    default:
                        return;
                }

                Intent intentMsg = new Intent(context, PlaybackService.class);
                intentMsg.setAction(command);
                context.startService(intentMsg);
            }
        }
    }
}
