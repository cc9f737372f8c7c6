/*
 * Advances a chain animation one depth per run. Below the end, it posts message 3 for the current
 * depth and bumps chainCount. At chainDepth + 1, it resets the count, removes the scene's pending
 * tickRunnable, and posts message 2 once the moves are used up.
 */
package com.jaldenor.superplumber;

import android.os.Message;

class FrameStepper implements Runnable {
    final GameActivityScene3 scene;

    FrameStepper(GameActivityScene3 scene) {

        this.scene = scene;

    }


    public void run() {

        Message message = this.scene.handler.obtainMessage();

        message.what = 3;

        if (this.scene.chainCount == 1 + this.scene.chainDepth) {

            this.scene.chainCount = 0;

            this.scene.handler.removeCallbacks(this.scene.tickRunnable);

            if (this.scene.movesUsed >= this.scene.maxMoves) {

                this.scene.handler.sendEmptyMessage(2);

            }

        } else {

            this.scene.handler.sendMessage(message);

            this.scene.chainCount = (1 + this.scene.chainCount);

            // When this increment reaches the end and a type-5 piece exists, tiles 9, 19, 29 and
            // 39 get onHit with maxChainDepth.
            if ((this.scene.chainCount == 1 + this.scene.chainDepth) && (this.scene.hasType5Piece)) {

                for (int idx = 9; idx < 40; idx += 10)

                        this.scene.tiles[idx].onHit(this.scene.maxChainDepth);

            }

        }

    }

}
