/*
 * Collects boolean suppliers and reports completion by polling them all on demand, with no cached
 * state between calls.
 */
package com.company.product.service.impl;

import com.company.product.api.transporter.ActivityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl implements ActivityService {

  private final List<Supplier<Boolean>> activities = new ArrayList<>();

  @Override
  public void addActivity(Supplier<Boolean> supplier) {
    this.activities.add(supplier);
  }

  @Override
  public boolean isCompleted() {
    // Evaluation is lazy, so allMatch stops calling suppliers at the first FALSE; null results are
    // skipped, and an empty list reports true.
    return this.activities.stream()
        .map(Supplier::get)
        .filter(Objects::nonNull)
        .allMatch(n -> Objects.equals(Boolean.TRUE, n));
  }
}
