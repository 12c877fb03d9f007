/*
 * Static helpers for component placement and caching. One returns the descriptor already stored
 * under a key, or else stores and returns the given one. The other two compute the x position
 * where a component starts once an indentation, given as a fraction of the available width, is
 * applied. The descriptor overload chooses which fraction applies and delegates the arithmetic.
 */
package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentDescriptor;

public class ComponentDescriptors {

 public static GraphicalComponentDescriptor getGraphicalComponentDescriptor(PersistableTable componentDescriptors, GraphicalComponentDescriptor inputDescriptor) {
  GraphicalComponentDescriptor graphicalComponentDescriptor;
  String key = inputDescriptor.getKey();
  graphicalComponentDescriptor = (GraphicalComponentDescriptor) componentDescriptors.get(key);
  if (graphicalComponentDescriptor == null) {
   componentDescriptors.put(key, inputDescriptor);
   graphicalComponentDescriptor = inputDescriptor;
  }
  return graphicalComponentDescriptor;
 }


 public static int getComponentXPositionAfterIndentation(int x, int availableWidth, double indentationPercentage) {
  // A fraction of 1 or more would indent the whole width, so only values in [0, 1) are accepted.
  if (indentationPercentage < 0 || indentationPercentage >= 1) {
   throw new IllegalArgumentException("The indentation percentage must be >=0 and < 1.  " + indentationPercentage + " was passed in.");
  }
  int indentationWidth = (int) (availableWidth * indentationPercentage);
  // Indentation only pushes a position right, never left. For example, with availableWidth 200 and
  // fraction 0.25 the indent is 50: x=30 returns 50, while x=80 stays 80.
  return Math.max(indentationWidth, x);
 }
 
 public static int getComponentXPositionAfterIndentation(int x, int availableWidth, ComponentDescriptor componentDescriptor) {
  double indentationPercentage;
  // When x is above zero the line already holds content, so only inline indentation applies. At
  // the line start the larger fraction wins, so inline 0.1 and block 0.2 at x=0 give 0.2.
  if (x > 0) {
  indentationPercentage = componentDescriptor.getInlineIndentation();
  } else {
  indentationPercentage = Math.max(componentDescriptor.getInlineIndentation(),componentDescriptor.getBlockIndentation());
  }
  return ComponentDescriptors.getComponentXPositionAfterIndentation(x, availableWidth, indentationPercentage);
 }
}
