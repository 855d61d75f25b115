/*
 * Stops deletion of the image data source records with primary key 1 or 2, which are treated as
 * preset. Each of those records gets an error, and other records pass.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 影像数据源删除校验器
 */
public class ImageConfigDeleteValidator extends AbstractValidator {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setEntityKey("bas_imageconfig");
	}

	@Override
	public void validate() {

		for (ExtendedDataEntity dataEntity : dataEntities) {
			// The key is read as an int. A key whose text is not an integer makes parseInt throw.
			int billID= Integer.parseInt(dataEntity.getBillPkId()+"");
			if(billID==1||billID==2)
				//不允许删除预制分录
				addMessage(dataEntity, ResManager.loadKDString("此分录为预制数据，无法删除；", "ImageConfigDeleteValidator_0", "ssc-task-opplugin", new Object[0]), ErrorLevel.Error);
		}
	}
}
