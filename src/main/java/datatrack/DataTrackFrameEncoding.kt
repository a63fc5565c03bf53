package datatrack

/**
 * How the frames of a data track are encoded. The converters number the fixed encodings 1 to 8
 * and give number 9 to a custom encoding, which alone carries a name.
 */
sealed interface DataTrackFrameEncoding

object FrameEncodingOne : DataTrackFrameEncoding
object FrameEncodingTwo : DataTrackFrameEncoding
object FrameEncodingThree : DataTrackFrameEncoding
object FrameEncodingFour : DataTrackFrameEncoding
object FrameEncodingFive : DataTrackFrameEncoding
object FrameEncodingSix : DataTrackFrameEncoding
object FrameEncodingSeven : DataTrackFrameEncoding
object FrameEncodingEight : DataTrackFrameEncoding

data class CustomFrameEncoding(val name: String) : DataTrackFrameEncoding
