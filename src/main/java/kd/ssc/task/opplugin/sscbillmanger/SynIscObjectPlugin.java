/*
 * Runs the integration-object sync operation for shared work-bill definitions. Before the
 * transaction, entities whose number is empty or has no generated entity metadata are dropped, and
 * the operation is cancelled when none remain. After the transaction, each entity whose primary
 * key is among the success ids is pushed to the integration service. Its returned id is stored in
 * targetid; a failed call instead turns that entity into a validation error and removes it from
 * the success ids. The collected ids are then saved in a separate new transaction, and a save
 * failure is logged with the affected bill numbers and rethrown.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SynIscObjectPlugin extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(SynIscObjectPlugin.class);

    /**
     * Passed as the type argument of syncMetaData, between the data-source number and the bill
     * number.
     */
    private static final String ISC_ENTITY_TYPE = "ENTITY";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registers the check that target_datas points to an existing data source; it runs in the
        // operation's validation phase.
        e.addValidator(new SynIscObjectValidatorPlugin());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Each entity in the validated list is re-checked by entityValidate, and only the ones
        // that pass are kept.
        List<ExtendedDataEntity> passDataEntitys = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : e.getValidExtDataEntities()) {
            if (entityValidate(dataEntity)){
                passDataEntitys.add(dataEntity);
            }
        }
        // The list returned by getValidExtDataEntities is emptied and refilled in place rather
        // than replaced. When nothing survives, the operation is cancelled instead of being
        // refilled.
        e.getValidExtDataEntities().clear();
        if (passDataEntitys.isEmpty()){
            e.cancel = true;
        }else {
            e.getValidExtDataEntities().addAll(passDataEntitys);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[]dataEntities = e.getDataEntities();
        OperationResult operationResult = this.getOperationResult();
        ValidateResultCollection collection = operationResult.getValidateResult();
        List<ValidateResult> validateResults = collection.getValidateErrors();
        // This list is changed below: the ids of entities whose sync fails are removed from it.
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        List<DynamicObject> synISCObjData = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            if (successPkIds.contains(data.getPkValue())) {
                String entityNumber = data.getString("number");
                String dataNumber = data.getDynamicObject("target_datas").getString("number");
                try {
                    // Calls syncMetaData on the isc app's ISCDataCopyService with the data-source
                    // number, the entity type and the bill number. The returned id is written to
                    // targetid, and the entity is queued for the save after the loop.
                    Object id = DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "syncMetaData", new Object[]{dataNumber, ISC_ENTITY_TYPE , entityNumber});
                    data.set("targetid", id);
                    synISCObjData.add(data);
                }catch (Exception exception){
                    String exceptionMessage = exception.getMessage();
                    log.error("SynIscObjectPlugin同步集成对象失败：" + exceptionMessage,exception);
                    String message;
                    // A message that begins with the localized data-source prefix
                    // (SynIscObjectPlugin_3) is shown as it is. Any other failure, including one
                    // with a null message, gets the generic retry text.
                    if(exceptionMessage != null && exceptionMessage.startsWith(ResManager.loadKDString("数据源","SynIscObjectPlugin_3","ssc-task-opplugin"))){
                        message = exceptionMessage;
                    }else{
                        message = ResManager.loadKDString("同步集成对象失败，请重试。","SynIscObjectPlugin_0","ssc-task-opplugin");
                    }
                    // The failed entity leaves the success ids and gets its own error entry with
                    // errorcode_001. One failing sync therefore does not stop the remaining
                    // entities in the loop.
                    successPkIds.remove(data.getPkValue());
                    ValidationErrorInfo info = new ValidationErrorInfo("", data.getPkValue(), 0, 0, "errorcode_001", "", message, ErrorLevel.Error);
                    ValidateResult validateResult = new ValidateResult();
                    validateResult.addErrorInfo(info);
                    validateResults.add(validateResult);
                }
            }
        }
        // The id write-back runs in its own new transaction. On failure it is rolled back, the
        // affected numbers are logged and the error is rethrown.
        try (TXHandle t = TX.requiresNew("SynIscObjectPlugin")) {
            try {
                SaveServiceHelper.save(synISCObjData.toArray(new DynamicObject[0]));
            } catch (Throwable saveError) {
                t.markRollback();
                throw saveError;
            }
        }catch (Throwable throwable){
            // The numbers of every entity in the batch are logged, because the single save call is
            // rolled back as a whole.
            String numbers = synISCObjData.stream().map(dyo -> dyo.getString("number")).collect(Collectors.joining(","));
            log.error("SynIscObjectPlugin同步集成对象成功，但回写共享工单管理-集成对象id失败，失败工单编码："+numbers,throwable);
            throw new RuntimeException(throwable);
        }

    }

    /**
     * Returns false without recording an error when the number is empty. Returns false and adds a
     * "no bill entity generated" error when MetadataDao.checkNumber reports the number as unknown.
     * Returns true otherwise.
     */
    private boolean entityValidate(ExtendedDataEntity dataEntity){
        DynamicObject data = dataEntity.getDataEntity();
        String number = data.getString("number");
        if (number.isEmpty()){
            return false;
        }else {
            if (!MetadataDao.checkNumber(number)){
                ValidationErrorInfo errInfo = new ValidationErrorInfo("", dataEntity, "", ResManager.loadKDString("是否生成实体检查", "SynIscObjectPlugin_1", "ssc-task-opplugin"), ResManager.loadKDString("共享工单未生成单据实体，取消“同步集成对象”操作。", "SynIscObjectPlugin_2", "ssc-task-opplugin"), ErrorLevel.Error);
                this.getOperationResult().addErrorInfo(errInfo);
                return false;
            }
        }
        return true;
    }
}
