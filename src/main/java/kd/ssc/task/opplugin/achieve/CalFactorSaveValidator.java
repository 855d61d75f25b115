/*
 * Validates a calculation factor on save in stages: first the number format, then, depending on
 * the data source, either the field mapping or the custom Java plugin. A bad number stops the
 * other checks for that record. Data source "1" requires a JSON field mapping with field numbers
 * for the time and user parameters. Any other value requires javaplugin to name a loadable class
 * that implements ICustomAchieveFactorPlugin and can be instantiated. Each failure adds its own
 * error, so one record can collect several.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;

/**
 * @description 计算因子表单进行保存时，对各配置项的合法性进行校验
 */
public class CalFactorSaveValidator extends AbstractValidator{

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject calFactor = dataEntity.getDataEntity();
			String number = calFactor.getString("number");
			//编号不以英文字母开头或含有字母、数字、下划线以外的字符，提示不合法
			if(!checkEngLetter(number)) {
				addErrorMessage(dataEntity, ResManager.loadKDString("编号必须以英文字母开头，可包含大小写英文字母、数字、下划线。", "CalFactorSaveValidator_5", "ssc-task-opplugin", new Object[0]));
			}
			else{
				String dataSource = calFactor.getString("datasource");
				if("1".equals(dataSource)){
					//fieldmapping不能为空，时间参数与用户参数须配置映射字段
					String fieldMapping = calFactor.getString("fieldmapping");
					if(StringUtils.isEmpty(fieldMapping)) {
						addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin", new Object[0]));
					}
					else {
						// The JSON is cast to an object keyed "0", "1" and "2", each value an
						// object holding fieldNumber.
						Map<String,Map<String, String>> fieldMap = (Map<String,Map<String, String>>)SerializationUtils.fromJsonString(fieldMapping, Map.class);
						for (int i = 0; i < 3; i++) {
							Map<String, String> mapping = fieldMap.get(String.valueOf(i));
							String fieldNumber = mapping.get("fieldNumber");
							if(StringUtils.isEmpty(fieldNumber)) {
								// Key 0 is the time parameter and key 1 the user parameter; key 2
								// is read, but an empty fieldNumber there adds no message.
								if(i == 0)
									addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin", new Object[0]));
								else if(i == 1)
									addErrorMessage(dataEntity, ResManager.loadKDString("用户参数映射不能为空。", "CalFactorSaveValidator_1", "ssc-task-opplugin", new Object[0]));
							}
						}
					}
				}
				else{
					//获取javaplugin全路径对应的类，判断是否实现ICustomAchieveFactorPlugin
					String javaPlugin = calFactor.getString("javaplugin");
					try {
						// Passing false loads the class without running its static initializers,
						// and this validator's class loader decides which plugins are visible.
						Class<?> javaPluginClass = Class.forName(javaPlugin, false, CalFactorSaveValidator.class.getClassLoader());
						if(!ICustomAchieveFactorPlugin.class.isAssignableFrom(javaPluginClass)) {
							addErrorMessage(dataEntity, ResManager.loadKDString("该插件没有实现ICustomAchieveFactorPlugin接口。", "CalFactorSaveValidator_2", "ssc-task-opplugin", new Object[0]));
						}
						else {
							// The instance is discarded; the call only proves that a no-argument
							// constructor can be used, and its failures map to the instantiation
							// message below.
							javaPluginClass.newInstance();
						}
					} catch (ClassNotFoundException e) {
						addErrorMessage(dataEntity, ResManager.loadKDString("未找该java插件。", "CalFactorSaveValidator_3", "ssc-task-opplugin", new Object[0]));
					} catch (InstantiationException | IllegalAccessException e) {
						addErrorMessage(dataEntity, ResManager.loadKDString("实例化该类失败。", "CalFactorSaveValidator_4", "ssc-task-opplugin", new Object[0]));
					}
				}
			}
		}
	}
	
	/**
     * 检查关键绩效因子编号必须以英文字母开头，可包含大小写英文字母、数字、下划线。
     */
    private static boolean checkEngLetter(String number)
    {
        // Null or empty numbers pass here, so this check never reports them.
        if(number == null || number.isEmpty())
            return true;
        
        // The first character must be a letter and the rest may be letters, digits or underscores;
        // for example, a1_B passes, while 1ab and a-b fail.
        String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";                                                                                         
        Pattern pattern = Pattern.compile(eng);
        Matcher matcher = pattern.matcher(number);
        if(matcher.matches())
        {
            return true;
        }
        return false;
    }
}
