/*
 * Stand-in for the collection server client API's TrinityCollectionInfo (package
 * com.luna.insight.server, not to be had here): which collection of which collection server a
 * call is about. LegacyBaseDao builds it from the MediaCollection's own fields.
 */
package com.luna.insight.server;

public class TrinityCollectionInfo {

	private final String serverAddress;
	private final int serverPort;
	private final String institutionId;
	private final int uniqueCollectionId;

	public TrinityCollectionInfo(String serverAddress, int serverPort, String institutionId, int uniqueCollectionId) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.institutionId = institutionId;
		this.uniqueCollectionId = uniqueCollectionId;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public int getUniqueCollectionId() {
		return uniqueCollectionId;
	}

	public String toString() {
		return "TrinityCollectionInfo[" + institutionId + "/" + uniqueCollectionId + " at " + serverAddress + ":" + serverPort + "]";
	}
}
