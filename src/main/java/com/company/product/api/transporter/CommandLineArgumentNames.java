package com.company.product.api.transporter;

public interface CommandLineArgumentNames {

  /* The -D JVM arguments that the transporter reads */
  enum ARGUMENT_NAME {
    JVM_IDLE_TIMEOUT
  }
}
