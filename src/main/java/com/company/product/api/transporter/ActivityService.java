package com.company.product.api.transporter;

import java.util.function.Supplier;

public interface ActivityService {

  /* The supplier tells whether the activity has completed */
  void addActivity(Supplier<Boolean> supplier);

  boolean isCompleted();
}
