/*
 * Base for the per-request parsers that the HTTP handler calls. Every hook returns null or false
 * here, which the handler reads as "format not handled" or "no error", so a subclass overrides
 * only the formats it needs. parseJSON is a reflective helper that fills a new object from a
 * JSONObject by field name.
 */
package com.jd.surdoc.services.http;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.services.SurdocException;
import com.jd.util.SurdocLog;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public abstract class HttpResultParser
{
   public SurdocException parseExceptions(int exception)
   {
      return null;
   }
   
   @Deprecated
   public HttpResult parseIntegerResult(String resultText)
   {
      return null;
   }
   
   public HttpResult parseXMLResult(Document doc)
   {
      return null;
   }
   
   public HttpResult parseReaderResult(JsonReader reader)
   {
      return null;
   }
   
   public HttpResult parseJSONResult(JSONObject object)
   {
      return null;
   }
   
   public HttpResult parseJSONArrayResult(JSONArray object)
   {
      return null;
   }
   
   public HttpResult parseCodeResult(String text)
   {
      return null;
   }
   
   public boolean hasXMLResult()
   {
      return false;
   }
   
   public boolean hasCodeResult()
   {
      return false;
   }
   
   /**
    * Needs a public no-argument constructor and sets only fields declared on clazz itself. A
    * missing key or wrong type is swallowed per field, which keeps that field's default. For
    * example, {"id":5,"name":7} gives an Integer id of 5 and a String name of "7", but a primitive
    * int field stays unset. A construction failure returns null.
    */
   public Object parseJSON(JSONObject jobj, Class clazz)
   {
      int len = jobj.length();
      Object obj = null;
      try
      {
         obj = clazz.getConstructor().newInstance();
         Field[] fields = clazz.getDeclaredFields();
         for (Field field : fields)
         {
            field.setAccessible(true);
            try
            {
               if (field.getType().equals(Integer.class))
               {
                  field.set(obj, jobj.getInt(field.getName()));
               }
               else if (field.getType().equals(Long.class))
               {
                  field.set(obj, jobj.getLong(field.getName()));
               }
               else if (field.getType().equals(Boolean.class))
               {
                  field.set(obj, jobj.get(field.getName()));
               }
               else
               {
                  field.set(obj, jobj.get(field.getName()).toString());
               } 
            }
            catch (Exception e)
            {
            }
         }
      }
      catch (Exception e)
      {
         SurdocLog.e("HttpResultParser", e.getMessage());
         e.printStackTrace();
         obj = null;
      }
      return obj;
   }
}
