package com.selmevia.insight.core.dao.legacy;

import com.luna.insight.server.InsightSmartClient;
import com.luna.insight.server.TrinityCollectionInfo;
import com.selmevia.insight.core.dao.jdbc.JdbcBaseDao;
import com.selmevia.insight.core.domain.MediaCollection;

/**
 * Base of the DAOs that read media and fields from the collection server that serves each
 * collection, besides the application's own database.
 */
public abstract class LegacyBaseDao extends JdbcBaseDao {

    /**
     * A client of the collection server that serves mc. The caller closes its connections.
     */
    protected InsightSmartClient getInsightSmartClient(MediaCollection mc) {
        return new InsightSmartClient(constructCollectionInfo(mc));
    }

    /**
     * Where mc is served (server address and port) and which collection of that server it is
     * (institution and unique collection id).
     */
    protected TrinityCollectionInfo constructCollectionInfo(MediaCollection mc) {
        return new TrinityCollectionInfo(mc.getServerAddress(), mc.getServerPort(), mc.getInstitutionId(),
                mc.getUniqueCollectionId());
    }

    /**
     * Nothing to load here; a subclass with caches loads them.
     */
    public void initialize() {
    }
}
