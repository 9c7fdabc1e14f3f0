/*
 * Holds one set of chat display options, given once to the constructor and then only read through
 * getters; no method changes a field after construction.
 */
package unnamed;

public final class ChatSettings {
   private boolean enabled = false;
   private boolean visible = false;
   private boolean bold = false;
   private String color = "0x000000";
   private int fontSize = 12;
   private String prefix = "";
   private boolean showTimestamps = true;

   /**
    * The parameter order differs from the field order: bold comes before visible, so a caller who
    * swaps them sets the wrong flag. The field initialisers are always overwritten here.
    */
   public ChatSettings(boolean enabled, boolean bold, boolean visible, String color, int font, String prefix, boolean showTimestamps) {
      this.enabled = enabled;
      this.bold = bold;
      this.visible = visible;
      this.color = color;
      this.fontSize = font;
      this.prefix = prefix;
      this.showTimestamps = showTimestamps;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final boolean isBold() {
      return this.bold;
   }

   public final String getColor() {
      return this.color;
   }

   public final String getPrefix() {
      return this.prefix;
   }

   public final int getFontSize() {
      return this.fontSize;
   }

   public final boolean isShowTimestamps() {
      return this.showTimestamps;
   }
}
