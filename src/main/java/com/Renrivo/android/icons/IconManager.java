/*
 * Translates button identifiers into icons from the Iconify set and returns them as a token in
 * braces, such as {fa-cloud}. A single instance, created on first use, holds two fixed lookup
 * tables built in the constructor. The first table is checked first, and the second is checked
 * only when the first has no match. When both miss, the raw identifier is tried as an
 * Iconify.IconValue constant name, with its hyphens turned into underscores. isIcon reports
 * whether any of these steps finds a match, and getFontAwesomeIconName turns the resolved token
 * back into an IconValue constant.
 */
package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

import java.util.HashMap;

public class IconManager {

   /**
    * Every key is lowercase, so incoming ids are lowercased before lookup. Several keys share a
    * value: events1, events2 and termine all give fa-calendar.
    */
   private HashMap<String, String> m_hmFontAwesomeMapping = null;
   /**
    * Checked only after the first table misses. Its key fa-ticket gives ts-ticket because the
    * first table has no fa-ticket key.
    */
   private HashMap<String, String> m_hmFontTSMapping = null;
   
   private static IconManager INSTANCE;
   
   private IconManager() {
      m_hmFontAwesomeMapping = new HashMap<String, String>();
      m_hmFontAwesomeMapping.put("achtung", "fa-warning");
      m_hmFontAwesomeMapping.put("aktuell", "fa-newspaper-o");
      m_hmFontAwesomeMapping.put("angebot", "fa-leanpub");
      m_hmFontAwesomeMapping.put("ball", "fa-futbol-o");
      m_hmFontAwesomeMapping.put("bestellen", "fa-cutlery");
      m_hmFontAwesomeMapping.put("blatt", "fa-file");
      m_hmFontAwesomeMapping.put("bus", "fa-bus");
      m_hmFontAwesomeMapping.put("cd", "fa-music");
      m_hmFontAwesomeMapping.put("conference", "fa-users");
      m_hmFontAwesomeMapping.put("diagramm", "fa-bar-chart");
      m_hmFontAwesomeMapping.put("einstellungen", "fa-cog");
      m_hmFontAwesomeMapping.put("events", "fa-clock-o");
      m_hmFontAwesomeMapping.put("events1", "fa-calendar");
      m_hmFontAwesomeMapping.put("events2", "fa-calendar");
      m_hmFontAwesomeMapping.put("events3", "fa-users");
      m_hmFontAwesomeMapping.put("facebook", "fa-facebook-official");
      m_hmFontAwesomeMapping.put("flieger", "fa-paper-plane");
      m_hmFontAwesomeMapping.put("fotos", "fa-picture-o");
      m_hmFontAwesomeMapping.put("glocke", "fa-bell");
      m_hmFontAwesomeMapping.put("googleplus", "fa-google-plus-square");
      m_hmFontAwesomeMapping.put("haken", "fa-check-circle");
      m_hmFontAwesomeMapping.put("herz", "fa-heart");
      m_hmFontAwesomeMapping.put("info", "fa-info-circle");
      m_hmFontAwesomeMapping.put("instagram", "fa-instagram");
      m_hmFontAwesomeMapping.put("kader", "fa-users");
      m_hmFontAwesomeMapping.put("kamera", "fa-camera");
      m_hmFontAwesomeMapping.put("kicktipp", "fa-futbol-o");
      m_hmFontAwesomeMapping.put("konto", "fa-eur");
      m_hmFontAwesomeMapping.put("kreis", "fa-circle-o");
      m_hmFontAwesomeMapping.put("link", "fa-link");
      m_hmFontAwesomeMapping.put("lock", "fa-lock");
      m_hmFontAwesomeMapping.put("lupe", "fa-search");
      m_hmFontAwesomeMapping.put("mehr", "fa-ellipsis-h");
      m_hmFontAwesomeMapping.put("musik", "fa-music");
      m_hmFontAwesomeMapping.put("person", "fa-user");
      m_hmFontAwesomeMapping.put("pin", "fa-map-marker");
      m_hmFontAwesomeMapping.put("plus", "fa-plus");
      m_hmFontAwesomeMapping.put("podcast", "fa-microphone");
      m_hmFontAwesomeMapping.put("pokal", "fa-trophy");
      m_hmFontAwesomeMapping.put("radio", "fa-music");
      m_hmFontAwesomeMapping.put("reservierung", "fa-pencil-square-o");
      m_hmFontAwesomeMapping.put("rss", "fa-rss-square");
      m_hmFontAwesomeMapping.put("schere", "fa-scissors");
      m_hmFontAwesomeMapping.put("schluessel", "fa-key");
      m_hmFontAwesomeMapping.put("server", "fa-server");
      m_hmFontAwesomeMapping.put("shop", "fa-shopping-cart");
      m_hmFontAwesomeMapping.put("smartphone", "fa-mobile");
      m_hmFontAwesomeMapping.put("smile", "fa-smile-o");
      m_hmFontAwesomeMapping.put("sonne", "fa-sun-o");
      m_hmFontAwesomeMapping.put("sprechblase", "fa-comment");
      m_hmFontAwesomeMapping.put("stern", "fa-star");
      m_hmFontAwesomeMapping.put("stift", "fa-pencil");
      m_hmFontAwesomeMapping.put("tabelle", "fa-list");
      m_hmFontAwesomeMapping.put("teilen", "fa-share-alt");
      m_hmFontAwesomeMapping.put("termine", "fa-calendar");
      m_hmFontAwesomeMapping.put("tv", "fa-desktop");
      m_hmFontAwesomeMapping.put("twitter", "fa-twitter");
      m_hmFontAwesomeMapping.put("verkehr", "fa-car");
      m_hmFontAwesomeMapping.put("video", "fa-film");
      m_hmFontAwesomeMapping.put("webcam", "fa-video-camera");
      m_hmFontAwesomeMapping.put("wecker", "fa-clock-o");
      m_hmFontAwesomeMapping.put("wetter", "fa-cloud");
      m_hmFontAwesomeMapping.put("willkommen", "fa-home");
      m_hmFontAwesomeMapping.put("wrench", "fa-wrench");
      m_hmFontAwesomeMapping.put("youtube", "fa-youtube");
      m_hmFontAwesomeMapping.put("zimmer", "fa-bed");


      m_hmFontTSMapping = new HashMap<String, String>();
      m_hmFontTSMapping.put("web", "ts-globe");
      m_hmFontTSMapping.put("chayns", "ts-chayns");
      m_hmFontTSMapping.put("fa-ticket", "ts-ticket");
   }
   
   /**
    * Builds the instance and both tables on the first call, then returns the same instance on
    * every later call.
    */
   public static IconManager getINSTANCE() {
      if (INSTANCE == null) {
         INSTANCE = new IconManager();
      }
      return INSTANCE;
   }
   
   /**
    * For example, Wetter is lowercased to wetter and gives {fa-cloud}. An unknown id that is not
    * an enum constant name gives {fa-plus}. So does null, because neither table holds a null key.
    */
   public String getFontAwesomeIcon(String strBtnID) {
      String strIcon = m_hmFontAwesomeMapping.get(strBtnID != null ? strBtnID.toLowerCase() : strBtnID);
      if (strIcon == null) {
         strIcon = m_hmFontTSMapping.get(strBtnID != null ? strBtnID.toLowerCase() : strBtnID);
      }
      if (strIcon == null && strBtnID != null) {
         //see if the strBtnID itself is a proper icon name
         Iconify.IconValue iv = null;
         // Unlike the table lookups, this check keeps the id's own case. Any exception from
         // valueOf is swallowed, which leaves iv null so the id falls back to fa-plus.
         try { iv = Iconify.IconValue.valueOf(strBtnID.replace("-", "_")); } catch (Exception err) {}
         if (iv == null) {
            strIcon = "fa-plus";
         } else {
            // Returns the id as the caller gave it, hyphens included, for example fa-star rather
            // than the constant name fa_star.
            strIcon = strBtnID; //use supplied string value if it was found out to be a valid icon name
         }
      }
      return "{" + (strIcon == null ? "fa-plus" : strIcon) + "}";
   }
   
   /**
    * A null or blank id is never an icon. Unlike getFontAwesomeIcon there is no fa-plus default,
    * so an id that matches neither table nor an enum constant gives false.
    */
   public boolean isIcon(String strBtnID) {
      boolean blnIsIcon = false;
      if (strBtnID != null && strBtnID.trim().length() > 0) {
         String strIcon = m_hmFontAwesomeMapping.get(strBtnID.toLowerCase());
         if (strIcon == null) {
            strIcon = m_hmFontTSMapping.get(strBtnID.toLowerCase());
         }
         if (strIcon == null) {
            try {
               strIcon = Iconify.IconValue.valueOf(strBtnID.replace("-", "_")).formattedName();
            } catch(Exception err) {}
         }
         if (strIcon != null) {
            blnIsIcon = true;
         }
      }
      return blnIsIcon;
   }
   
   public Iconify.IconValue getFontAwesomeIconName(String strBtnID) {
      Iconify.IconValue ir = Iconify.IconValue.fa_plus;
      String strIcon = getFontAwesomeIcon(strBtnID);
      // Strips the braces that getFontAwesomeIcon adds, leaving the bare icon name.
      strIcon = strIcon.replace("{", "").replace("}", "");
      // Any id that resolves to fa-plus returns fa_plus without calling valueOf. This covers
      // unknown ids and the key plus itself.
      if (!strIcon.equalsIgnoreCase("fa-plus")) {
         // The resolved name has to match a constant name once its hyphens become underscores, for
         // example fa-cloud becomes fa_cloud.
         ir = Iconify.IconValue.valueOf(strIcon.replace("-", "_"));
      }
      return ir;
   }
}
