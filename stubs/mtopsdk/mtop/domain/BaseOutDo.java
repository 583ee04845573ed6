// Stand-in for the mtop SDK's mtopsdk.mtop.domain.BaseOutDo (not served by any registry): the
// base of a typed reply object. This stand-in maps replies to no output class.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
}
