// Stand-in for the Pexode image decoders (not served by any registry): the animated PNG decoder. Android reads an APNG's default image as a PNG, which is what is shown here.
package com.taobao.pexode.decoder;

public class APngDecoder extends SystemDecoder {
}
