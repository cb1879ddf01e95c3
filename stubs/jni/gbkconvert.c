/* Plain stand-in for the maker's native gbkconvert library (part of the map engine: renderer, search, routing, guidance), which is not rebuilt; NavFrameSDK only needs it to load. */
int gbkconvert_version(void) { return 1; }
