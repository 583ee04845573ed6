// Stand-in for the mtop SDK's mtopsdk.mtop.domain.IMTOPDataObject (not served by any registry):
// marks a request object whose fields are the request data.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
