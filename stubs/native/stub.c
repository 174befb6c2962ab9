/* Stands in for the app's native libraries (avutil-54, swresample-1, avcodec-56, avformat-56,
 * audiolocalizationapi), which no registry serves: an empty shared library under each name, so that
 * System.loadLibrary succeeds on the test JVM. The Java side of the matcher is stubs/libaudiolocalizationapi. */
void lanlalin_native_stand_in(void) {}
