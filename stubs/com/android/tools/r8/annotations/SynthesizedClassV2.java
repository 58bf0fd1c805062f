// Stand-in for R8's own marker annotation on classes it synthesizes; it ships in no served artifact.
package com.android.tools.r8.annotations;

public @interface SynthesizedClassV2 {
    int kind();

    String versionHash();

    int apiLevel();
}
