// Stand-in for the mtop SDK's prefetch types in mtopsdk.mtop.intf.c (not served by any registry):
// d is told what a prefetch did ("hit" when a request took the prefetched answer, "expire" when
// it was too old), with the api and version; Comparator says whether a request may take a
// prefetched request's answer.
package mtopsdk.mtop.intf;

import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;

public class c {
    public interface d {
        void a(String event, HashMap<String, String> info);
    }

    public interface Comparator {
        boolean compare(MtopBusiness prefetched, MtopBusiness request);
    }
}
