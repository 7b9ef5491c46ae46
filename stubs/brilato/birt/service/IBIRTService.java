// Stand-in for the BIRT charts service of the maker's BIRT plug-in (a chart renderer, not rebuilt):
// only the members this project calls.
package brilato.birt.service;

public interface IBIRTService {

	BIRTCompositeBuilder createBIRTCompositeBuilder();
}
