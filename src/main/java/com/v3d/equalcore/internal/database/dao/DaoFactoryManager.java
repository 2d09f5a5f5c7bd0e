package com.v3d.equalcore.internal.database.dao;

import com.v3d.equalcore.internal.api.Api;

/**
 * The technical records' manager, as the manager registry holds it.
 */
public interface DaoFactoryManager extends Api {
}
