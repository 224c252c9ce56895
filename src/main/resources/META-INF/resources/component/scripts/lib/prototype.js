/* Head writes a script tag for this file; no component calls a function of it. */
