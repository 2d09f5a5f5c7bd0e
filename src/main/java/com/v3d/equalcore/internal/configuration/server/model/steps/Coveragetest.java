package com.v3d.equalcore.internal.configuration.server.model.steps;


/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Coveragetest extends Step {

}
