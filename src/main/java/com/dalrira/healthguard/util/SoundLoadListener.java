/*
 * Plays a loaded SoundPool sound once, using the stored pool and id rather than the callback's
 * sampleId or status, at full volume with no loop and at normal rate.
 */
package com.dalrira.healthguard.util;

import android.media.SoundPool;
import android.util.Log;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        final SoundPool pool;
        final int soundId;

        SoundLoadListener(SoundPool pool, int soundId) {
        	this.pool = pool;
            this.soundId = soundId;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.d("Utils","play");
            pool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }
