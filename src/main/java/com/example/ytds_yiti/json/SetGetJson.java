/*
 * Turns server JSON replies into ImModel objects, and ImModel objects into request parameters, by
 * reflection over the model class's declared fields. The readers pick the array or object under a
 * fixed key, create one instance of the model's class per record and pass each same-named JSON
 * value as a String to setter, which calls set<Name>(String). setjson copies each field's value
 * into RequestParams under the field's name. Each method catches and prints its own exceptions, so
 * failure shows as false, "", null or a skipped field.
 */
package com.example.ytds_yiti.json;

import com.example.ytds_yiti.bean.ImModel;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetGetJson {
    /**
     * Returns true only when the reply's ret reads "1"; "0", any other value, a missing key or
     * unparsable text all give false.
     */
    public static boolean getMsg(String datas) {
        boolean result = false;
        try {
            JSONObject object = new JSONObject(datas);
            String data = object.optString("ret");
            if (data.equals("1")) {
                result = true;
            } else if (data.equals("0")) {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the reply's msg text, or "" when the key is missing (optString's default) or the
     * text is not a JSON object.
     */
    public static String getfaild(String datas) {
        String data = "";
        try {
            JSONObject object = new JSONObject(datas);
            data = object.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Here ret "0" gives true, the reverse of getMsg; any other value, a missing key or bad JSON
     * gives false.
     */
    public static boolean getRet(String datas) {
        boolean isReg = false;
        try {
            JSONObject object = new JSONObject(datas);
            String ret = object.optString("ret");
            if (ret.equals("0")) {
                isReg = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return isReg;

    }

    /**
     * @param datas json数据
     */
    public static <T extends ImModel> List<T> getListjson(ImModel model, String datas) {
        // Reads the array under "id"; a missing key or a non-object element throws JSONException,
        // so the method returns null rather than a partial list, while an empty array gives an
        // empty list.
        try {
            JSONObject object = new JSONObject(datas);
            JSONArray data = object.getJSONArray("id");
            List<T> list = new ArrayList<T>();
            T obj = null;
            for (int i = 0; i < data.length(); i++) {
                Class clazz = model.getClass();
                Field[] fields = clazz.getDeclaredFields();
                JSONObject jsonObject = data.getJSONObject(i);
                // model serves only for its class: each record gets a fresh instance through the
                // no-argument constructor, and model's own field values are not read.
                obj = (T) clazz.newInstance();
                for (int j = 0; j < fields.length; j++) {
                    // A missing key yields ""; unlike getjson, no "null" text is turned into "".
                    setter(obj, fields[j].getName(), jsonObject.optString(
                                    fields[j].getName()
                            )
                            , String.class);
                }
                list.add(obj);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getListjson, but reads the array under "waterData".
     */
    public static <T extends ImModel> List<T> getListjsonitem(ImModel model, String datas) {
        try {
            JSONObject object = new JSONObject(datas);
            JSONArray data = object.getJSONArray("waterData");
            List<T> list = new ArrayList<T>();
            T obj = null;
            for (int i = 0; i < data.length(); i++) {
                Class clazz = model.getClass();
                Field[] fields = clazz.getDeclaredFields();
                JSONObject jsonObject = data.getJSONObject(i);
                obj = (T) clazz.newInstance();
                for (int j = 0; j < fields.length; j++) {
                    setter(obj, fields[j].getName(), jsonObject.optString(
                                    fields[j].getName()
                            )
                            , String.class);
                }
                list.add(obj);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fills one new instance of model's class from the object under "data"; a missing "data" key
     * returns null.
     */
    public static ImModel getjson(ImModel model, String datas) {
        try {
            JSONObject object = new JSONObject(datas);
            JSONObject objectData = object.getJSONObject("data");
            Class clazz = model.getClass();
            Field[] fields = clazz.getDeclaredFields();
            Object obj = clazz.newInstance();
            for (int j = 0; j < fields.length; j++) {
                // A value whose text is "null" is stored as ""; anything else, including "" for a
                // missing key, is stored as read.
                if (objectData.optString(fields[j].getName()).equals("null")) {
                    setter(obj, fields[j].getName(), "", String.class);
                } else {
                    setter(obj, fields[j].getName(), objectData.optString(fields[j].getName()), String.class);
                }
            }
            return (ImModel) obj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identical to getjson, except that it reads the object under "info" instead of "data".
     */
    public static ImModel getjsonZhuce(ImModel model, String datas) {
        try {
            JSONObject object = new JSONObject(datas);
            JSONObject objectData = object.getJSONObject("info");
            Class clazz = model.getClass();
            Field[] fields = clazz.getDeclaredFields();
            Object obj = clazz.newInstance();
            for (int j = 0; j < fields.length; j++) {
                if (objectData.optString(fields[j].getName()).equals("null")) {
                    setter(obj, fields[j].getName(), "", String.class);
                } else {
                    setter(obj, fields[j].getName(), objectData.optString(fields[j].getName()), String.class);
                }
            }
            return (ImModel) obj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param model ImModel
     * @return RequestParams
     */
    public static RequestParams setjson(ImModel model) {
        // Field.get succeeds only on accessible fields, such as the beans' public ones; an
        // inaccessible field throws IllegalAccessException, which is printed, and that key is left
        // out.
        RequestParams params = new RequestParams();
        Class clazz = model.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                params.put(fields[i].getName(), fields[i].get(model));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * 放射调用set方法
     *
     * @param obj
     * @param att
     * @param value
     * @param type
     */
    public static void setter(Object obj, String att, Object value, Class<?> type) {
        // Builds the method name from att, so "deal_price" becomes "setDeal_price", then looks it
        // up with exactly the parameter type type among the class's own declared methods, so
        // inherited setters are not found.
        try {
            String method = toUpperCaseFirstOne(att);
            Method setter = obj.getClass().getDeclaredMethod("set" + method, type);
            setter.invoke(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把一个字符串的第一个字母大写
     *
     * @param changeword
     * @return
     */
    public static String toUpperCaseFirstOne(String changeword) {
        // An empty string makes charAt(0) throw StringIndexOutOfBoundsException, which setter
        // catches like any other failure; "zhanghao" becomes "Zhanghao", while "Price" comes back
        // unchanged.
        if (Character.isUpperCase(changeword.charAt(0))) {
            return changeword;
        } else {
            return (new StringBuilder())
                    .append(Character.toUpperCase(changeword.charAt(0)))
                    .append(changeword.substring(1))
                    .toString();
        }
    }
}
