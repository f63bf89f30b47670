/* Stand-in for the controller's protocol extender: the command codes the controller speaks */
package com.nakivo.nbr.controller.remote.protocol;

public class PrimaryProtocolExtender {

    public enum Command {
        HANDLER_ATTACH(1),
        DETACH_ENDPOINT(2),
        CANCEL(3);

        private final int code;

        Command(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
