package com.soltano.health;

import com.soltano.stub.BackendStub;

import org.junit.rules.ExternalResource;

/** Test helper: the backend stand-in, fresh for each test, on the port APIBase names. */
class Backend extends ExternalResource {
    BackendStub server;

    @Override
    protected void before() throws Throwable {
        server = new BackendStub().start(BackendStub.PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
