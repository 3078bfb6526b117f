/* Stand-in for the engine's native library libgame.so (Cocos2d-x with the game's Lua scripts), which is not
   rebuilt: Lasthero loads it with System.loadLibrary("game"), and it holds none of the engine. */
