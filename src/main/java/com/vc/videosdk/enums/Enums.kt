package com.vc.videosdk.enums

enum class EndcodingType { SOFTWARE, HARD }

// Android KeyEvent key codes, sent as {"type":"keyCode","value":N}.
enum class KeyType(val value: Int) { HOME(3), BACK(4), MENU(82), VOLUME_UP(24), VOLUME_DOWN(25) }

enum class KeyboardType(val value: Int) { LOCAL(1), CLOUD(2) }

enum class StreamScaleType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

// Bitrates used when the relay sends no quality list.
enum class VideoQuality(val value: Int) { SUPER_DEFINITION(8000), HIGH_DEFINITION(6000), STANDARD_DEFINITION(4000), SMOOTH(2000) }
