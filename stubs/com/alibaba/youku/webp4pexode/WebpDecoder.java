// Stand-in for the WebP decoder of Pexode (not served by any registry): Android reads WebP itself.
package com.alibaba.youku.webp4pexode;

import com.taobao.pexode.decoder.SystemDecoder;

public class WebpDecoder extends SystemDecoder {
}
