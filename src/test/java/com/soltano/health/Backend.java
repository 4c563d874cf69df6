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

    /** Posts JSON to the stand-in as another phone would; the answer's body. */
    String post(String path, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + BackendStub.PORT + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Override
    protected void after() {
        // lets the test's last requests finish here, not in the next test's looper
        Phone.idle(300);
        server.stop();
    }
}
